/*
 * Named colours as packed 32-bit ARGB ints in 0xAARRGGBB layout, each with a trailing comment
 * giving its red-green-blue channels in decimal. The class holds only public static final
 * constants, so it is used by name and needs no instance or initialisation order. Every entry has
 * alpha 0xff except Transparent, whose alpha is 0x00. Some names share one value, so a colour read
 * back as an int cannot always be mapped to a single name.
 */
package uk.co.syvemex.CardVibroBase.Utility;

/**
 * As compile-time constants these ints are copied into any class that reads them, so changing a
 * value here takes effect there only once that class is recompiled as well.
 */
public class ColourName {
    /**
     * Worked decoding: 0xfff0f8ff splits into alpha 0xff (255), red 0xf0 (240), green 0xf8 (248)
     * and blue 0xff (255), which is where the 240-248-255 comment comes from; (c >> 16) & 0xff
     * yields 240 here.
     */
    public static final int AliceBlue               = 0xfff0f8ff; // 240-248-255
    public static final int AntiqueWhite            = 0xfffaebd7; // 250-235-215
    /**
     * Aqua has exactly the value of Cyan below, 0xff00ffff, so a switch over these ints cannot use
     * both as case labels, and an equality test matches either name.
     */
    public static final int Aqua                    = 0xff00ffff; // 0-255-255
    public static final int Aquamarine              = 0xff7fffd4; // 127-255-212
    public static final int Azure                   = 0xfff0ffff; // 240-255-255
    public static final int Beige                   = 0xfff5f5dc; // 245-245-220
    public static final int Bisque                  = 0xffffe4c4; // 255-228-196
    /**
     * Because alpha 0xff sets the sign bit, every opaque constant is a negative int; Black is
     * -16777216. Reading alpha with c >> 24 therefore gives -1, while c >>> 24 or (c >> 24) & 0xff
     * gives 255.
     */
    public static final int Black                   = 0xff000000; // 0-0-0
    public static final int BlanchedAlmond          = 0xffffebcd; // 255-235-205
    public static final int Blue                    = 0xff0000ff; // 0-0-255
    public static final int BlueViolet              = 0xff8a2be2; // 138-43-226
    public static final int Brown                   = 0xffa52a2a; // 165-42-42
    public static final int BurlyWood               = 0xffdeb887; // 222-184-135
    public static final int CadetBlue               = 0xff5f9ea0; // 95-158-160
    public static final int Chartreuse              = 0xff7fff00; // 127-255-0
    public static final int Chocolate               = 0xffd2691e; // 210-105-30
    /**
     * For Coral, (c >> 8) & 0xff is 0x7f = 127 and c & 0xff is 0x50 = 80, matching the 255-127-80
     * comment.
     */
    public static final int Coral                   = 0xffff7f50; // 255-127-80
    public static final int CornflowerBlue          = 0xff6495ed; // 100-149-237
    public static final int Cornsilk                = 0xfffff8dc; // 255-248-220
    public static final int Crimson                 = 0xffdc143c; // 220-20-60
    /**
     * Same int as Aqua; either name produces identical pixels.
     */
    public static final int Cyan                    = 0xff00ffff; // 0-255-255
    public static final int DarkBlue                = 0xff00008b; // 0-0-139
    public static final int DarkCyan                = 0xff008b8b; // 0-139-139
    public static final int DarkGoldenrod           = 0xffb8860b; // 184-134-11
    /**
     * DarkGray's channels are 169 each, above Gray's 128, so it is the lighter of the two; DimGray
     * at 105 is darker than both.
     */
    public static final int DarkGray                = 0xffa9a9a9; // 169-169-169
    public static final int DarkGreen               = 0xff006400; // 0-100-0
    public static final int DarkKhaki               = 0xffbdb76b; // 189-183-107
    public static final int DarkMagenta             = 0xff8b008b; // 139-0-139
    public static final int DarkOliveGreen          = 0xff556b2f; // 85-107-47
    public static final int DarkOrange              = 0xffff8c00; // 255-140-0
    public static final int DarkOrchid              = 0xff9932cc; // 153-50-204
    public static final int DarkRed                 = 0xff8b0000; // 139-0-0
    public static final int DarkSalmon              = 0xffe9967a; // 233-150-122
    public static final int DarkSeaGreen            = 0xff8fbc8f; // 143-188-143
    public static final int DarkSlateBlue           = 0xff483d8b; // 72-61-139
    public static final int DarkSlateGray           = 0xff2f4f4f; // 47-79-79
    public static final int DarkTurquoise           = 0xff00ced1; // 0-206-209
    public static final int DarkViolet              = 0xff9400d3; // 148-0-211
    public static final int DeepPink                = 0xffff1493; // 255-20-147
    public static final int DeepSkyBlue             = 0xff00bfff; // 0-191-255
    public static final int DimGray                 = 0xff696969; // 105-105-105
    public static final int DodgerBlue              = 0xff1e90ff; // 30-144-255
    public static final int Firebrick               = 0xffb22222; // 178-34-34
    public static final int FloralWhite             = 0xfffffaf0; // 255-250-240
    public static final int ForestGreen             = 0xff228b22; // 34-139-34
    /**
     * Fuchsia and Magenta are the same value, 0xffff00ff, full red plus full blue.
     */
    public static final int Fuchsia                 = 0xffff00ff; // 255-0-255
    /**
     * Grey shades such as this one repeat one byte in all three channels, 0xdc = 220 here.
     */
    public static final int Gainsboro               = 0xffdcdcdc; // 220-220-220
    public static final int GhostWhite              = 0xfff8f8ff; // 248-248-255
    public static final int Gold                    = 0xffffd700; // 255-215-0
    public static final int Goldenrod               = 0xffdaa520; // 218-165-32
    /**
     * 0x80 is 128, the midpoint of the 0-255 channel range rounded up.
     */
    public static final int Gray                    = 0xff808080; // 128-128-128
    /**
     * Green uses 0x80 = 128 in its green channel only, half the 0xff of Lime, so full-intensity
     * green is Lime rather than Green.
     */
    public static final int Green                   = 0xff008000; // 0-128-0
    public static final int GreenYellow             = 0xffadff2f; // 173-255-47
    public static final int Honeydew                = 0xfff0fff0; // 240-255-240
    public static final int HotPink                 = 0xffff69b4; // 255-105-180
    public static final int IndianRed               = 0xffcd5c5c; // 205-92-92
    public static final int Indigo                  = 0xff4b0082; // 75-0-130
    public static final int Ivory                   = 0xfffffff0; // 255-255-240
    public static final int Khaki                   = 0xfff0e68c; // 240-230-140
    public static final int Lavender                = 0xffe6e6fa; // 230-230-250
    public static final int LavenderBlush           = 0xfffff0f5; // 255-240-245
    public static final int LawnGreen               = 0xff7cfc00; // 124-252-0
    public static final int LemonChiffon            = 0xfffffacd; // 255-250-205
    public static final int LightBlue               = 0xffadd8e6; // 173-216-230
    public static final int LightCoral              = 0xfff08080; // 240-128-128
    public static final int LightCyan               = 0xffe0ffff; // 224-255-255
    public static final int LightGoldenrodYellow    = 0xfffafad2; // 250-250-210
    public static final int LightGray               = 0xffd3d3d3; // 211-211-211
    public static final int LightGreen              = 0xff90ee90; // 144-238-144
    public static final int LightPink               = 0xffffb6c1; // 255-182-193
    public static final int LightSalmon             = 0xffffa07a; // 255-160-122
    public static final int LightSeaGreen           = 0xff20b2aa; // 32-178-170
    public static final int LightSkyBlue            = 0xff87cefa; // 135-206-250
    public static final int LightSlateGray          = 0xff778899; // 119-136-153
    public static final int LightSteelBlue          = 0xffb0c4de; // 176-196-222
    public static final int LightYellow             = 0xffffffe0; // 255-255-224
    /**
     * Full green channel; compare Green above, which has about half this intensity.
     */
    public static final int Lime                    = 0xff00ff00; // 0-255-0
    public static final int LimeGreen               = 0xff32cd32; // 50-205-50
    public static final int Linen                   = 0xfffaf0e6; // 250-240-230
    /**
     * A second name for Fuchsia's value.
     */
    public static final int Magenta                 = 0xffff00ff; // 255-0-255
    public static final int Maroon                  = 0xff800000; // 128-0-0
    public static final int MediumAquamarine        = 0xff66cdaa; // 102-205-170
    public static final int MediumBlue              = 0xff0000cd; // 0-0-205
    public static final int MediumOrchid            = 0xffba55d3; // 186-85-211
    public static final int MediumPurple            = 0xff9370db; // 147-112-219
    public static final int MediumSeaGreen          = 0xff3cb371; // 60-179-113
    public static final int MediumSlateBlue         = 0xff7b68ee; // 123-104-238
    public static final int MediumSpringGreen       = 0xff00fa9a; // 0-250-154
    public static final int MediumTurquoise         = 0xff48d1cc; // 72-209-204
    public static final int MediumVioletRed         = 0xffc71585; // 199-21-133
    public static final int MidnightBlue            = 0xff191970; // 25-25-112
    public static final int MintCream               = 0xfff5fffa; // 245-255-250
    public static final int MistyRose               = 0xffffe4e1; // 255-228-225
    public static final int Moccasin                = 0xffffe4b5; // 255-228-181
    public static final int NavajoWhite             = 0xffffdead; // 255-222-173
    /**
     * Navy's blue byte 0x80 (128) sits below DarkBlue's 0x8b (139), MediumBlue's 0xcd (205) and
     * Blue's 0xff (255).
     */
    public static final int Navy                    = 0xff000080; // 0-0-128
    public static final int OldLace                 = 0xfffdf5e6; // 253-245-230
    public static final int Olive                   = 0xff808000; // 128-128-0
    public static final int OliveDrab               = 0xff6b8e23; // 107-142-35
    public static final int Orange                  = 0xffffa500; // 255-165-0
    public static final int OrangeRed               = 0xffff4500; // 255-69-0
    public static final int Orchid                  = 0xffda70d6; // 218-112-214
    public static final int PaleGoldenrod           = 0xffeee8aa; // 238-232-170
    public static final int PaleGreen               = 0xff98fb98; // 152-251-152
    public static final int PaleTurquoise           = 0xffafeeee; // 175-238-238
    public static final int PaleVioletRed           = 0xffdb7093; // 219-112-147
    public static final int PapayaWhip              = 0xffffefd5; // 255-239-213
    public static final int PeachPuff               = 0xffffdab9; // 255-218-185
    public static final int Peru                    = 0xffcd853f; // 205-133-63
    public static final int Pink                    = 0xffffc0cb; // 255-192-203
    public static final int Plum                    = 0xffdda0dd; // 221-160-221
    public static final int PowderBlue              = 0xffb0e0e6; // 176-224-230
    public static final int Purple                  = 0xff800080; // 128-0-128
    /**
     * As a signed int 0xffff0000 is -65536, the value that appears when this constant is printed
     * or logged in decimal.
     */
    public static final int Red                     = 0xffff0000; // 255-0-0
    public static final int RosyBrown               = 0xffbc8f8f; // 188-143-143
    public static final int RoyalBlue               = 0xff4169e1; // 65-105-225
    public static final int SaddleBrown             = 0xff8b4513; // 139-69-19
    public static final int Salmon                  = 0xfffa8072; // 250-128-114
    public static final int SandyBrown              = 0xfff4a460; // 244-164-96
    public static final int SeaGreen                = 0xff2e8b57; // 46-139-87
    public static final int SeaShell                = 0xfffff5ee; // 255-245-238
    public static final int Sienna                  = 0xffa0522d; // 160-82-45
    /**
     * Silver's 0xc0 = 192 falls between DarkGray's 169 and LightGray's 211.
     */
    public static final int Silver                  = 0xffc0c0c0; // 192-192-192
    public static final int SkyBlue                 = 0xff87ceeb; // 135-206-235
    public static final int SlateBlue               = 0xff6a5acd; // 106-90-205
    public static final int SlateGray               = 0xff708090; // 112-128-144
    public static final int Snow                    = 0xfffffafa; // 255-250-250
    public static final int SpringGreen             = 0xff00ff7f; // 0-255-127
    public static final int SteelBlue               = 0xff4682b4; // 70-130-180
    public static final int Tan                     = 0xffd2b48c; // 210-180-140
    public static final int Teal                    = 0xff008080; // 0-128-128
    public static final int Thistle                 = 0xffd8bfd8; // 216-191-216
    public static final int Tomato                  = 0xffff6347; // 255-99-71
    /**
     * The only constant with alpha 0x00; its RGB bytes are all 0xff, yet with zero alpha ordinary
     * alpha blending leaves the background unchanged. With the sign bit clear it is the positive
     * int 16777215.
     */
    public static final int Transparent             = 0x00ffffff; // 255-255-255 + 100% Transparency
    public static final int Turquoise               = 0xff40e0d0; // 64-224-208
    public static final int Violet                  = 0xffee82ee; // 238-130-238
    public static final int Wheat                   = 0xfff5deb3; // 245-222-179
    /**
     * All 32 bits set, so White equals -1 as an int, and code that uses -1 as a marker cannot tell
     * it from White.
     */
    public static final int White                   = 0xffffffff; // 255-255-255
    public static final int WhiteSmoke              = 0xfff5f5f5; // 245-245-245
    /**
     * Full red and full green with no blue: 0xff, 0xff, 0x00.
     */
    public static final int Yellow                  = 0xffffff00; // 255-255-0
    /**
     * The last entry; names run in alphabetical order from AliceBlue down to here.
     */
    public static final int YellowGreen             = 0xff9acd32; // 154-205-50
}
