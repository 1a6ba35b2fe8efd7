// A stand-in for PageIndicatorView's Orientation (pageindicatorview), for runs here.
package com.rd.draw.data;

public enum Orientation { HORIZONTAL, VERTICAL }
