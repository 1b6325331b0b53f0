package com.hihonor.penkit.impl.utils;

public final class IfMarker {
    // Marker if,do nothing
}
