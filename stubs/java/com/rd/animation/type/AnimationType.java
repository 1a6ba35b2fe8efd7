// A stand-in for PageIndicatorView's AnimationType (pageindicatorview), for runs here.
package com.rd.animation.type;

public enum AnimationType { NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN }
