package com.hihonor.penkit.impl.utils;

public final class NewMarker {
    // Marker new,do nothing
}
