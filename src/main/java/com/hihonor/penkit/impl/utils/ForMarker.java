package com.hihonor.penkit.impl.utils;

public final class ForMarker {
    // Marker for,do nothing
}
