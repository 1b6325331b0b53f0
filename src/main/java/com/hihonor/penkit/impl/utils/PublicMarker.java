package com.hihonor.penkit.impl.utils;

public final class PublicMarker {
    // Marker public,do nothing
}
