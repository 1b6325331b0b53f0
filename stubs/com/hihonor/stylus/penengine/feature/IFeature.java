/*
 * Stand-in for the pen-engine SDK's com.hihonor.stylus.penengine.feature.IFeature (not served anywhere):
 * a feature the pen engine loads from this plug-in.
 */
package com.hihonor.stylus.penengine.feature;

public interface IFeature {
}
