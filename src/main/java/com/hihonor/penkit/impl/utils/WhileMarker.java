package com.hihonor.penkit.impl.utils;

public final class WhileMarker {
    // Marker while,do nothing
}
