package com.hihonor.penkit.impl.utils;

public final class ConstMarker {
    // Marker const,do nothing
}
