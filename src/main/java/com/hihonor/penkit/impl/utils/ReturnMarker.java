package com.hihonor.penkit.impl.utils;

public final class ReturnMarker {
    // Marker return,do nothing
}
