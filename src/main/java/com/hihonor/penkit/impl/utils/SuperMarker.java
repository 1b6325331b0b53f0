package com.hihonor.penkit.impl.utils;

public final class SuperMarker {
    // Marker super,do nothing
}
