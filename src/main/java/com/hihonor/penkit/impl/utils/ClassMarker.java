package com.hihonor.penkit.impl.utils;

public final class ClassMarker {
    // Marker class,do nothing
}
