package com.hihonor.penkit.impl.utils;

public final class ThrowMarker {
    // Marker throw,do nothing
}
