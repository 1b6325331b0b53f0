package com.hihonor.penkit.impl.utils;

public final class FinalMarker {
    // Marker final,do nothing
}
