package com.hihonor.penkit.impl.utils;

public final class ImportMarker {
    // Marker import,do nothing
}
