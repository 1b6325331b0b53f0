package com.hihonor.penkit.impl.utils;

public final class NativeMarker {
    // Marker native,do nothing
}
