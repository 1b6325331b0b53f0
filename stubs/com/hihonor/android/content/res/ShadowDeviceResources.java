/*
 * Stand-in for the device framework's own resources (resource package 0x02), which only the device carries:
 * a Robolectric shadow of android.content.res.Resources, registered in src/test/resources/robolectric.properties,
 * that answers the device ids the project writes as numbers. The pen colours are magic_color_n
 * (id 0x020100bb + n) and magic_color_gray_10 (0x020501aa), with the values of selmedor.PaletteColors;
 * the interpolator 0x020800ad is the platform's fast-out-slow-in. Every other id resolves as usual.
 */
package com.hihonor.android.content.res;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class ShadowDeviceResources extends ShadowResources {
    private static final int FAST_OUT_SLOW_IN = 0x020800ad;

    @RealObject
    private Resources resources;

    @Implementation
    protected int getColor(int id, Resources.Theme theme) {
        // These device ids give fixed colours, ignoring the theme; Android's Resources throws
        // NotFoundException for ids no loaded package defines.
        switch (id) {
            case 0x020100c3: // magic_color_8
                return 0xfffa2a2d;
            case 0x020100c6: // magic_color_11
                return 0xffffbf00;
            case 0x020100bf: // magic_color_4
                return 0xff47cc47;
            case 0x020100bd: // magic_color_2
                return 0xff00aaee;
            case 0x020100bc: // magic_color_1
                return 0xff3f56ea;
            case 0x020100c1: // magic_color_6
                return 0xff8a2be2;
            case 0x020501aa: // magic_color_gray_10
                return 0xff191919;
            default:
                return reflector(ResourcesReflector.class, resources).getColor(id, theme);
        }
    }

    @Override
    @Implementation
    protected XmlResourceParser loadXmlResourceParser(int id, String type) {
        return super.loadXmlResourceParser(
                id == FAST_OUT_SLOW_IN ? android.R.interpolator.fast_out_slow_in : id, type);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getColor(int id, Resources.Theme theme);
    }
}
