package com.alnora.szly.data;

/** A spot gathered under an ExploreObject marker. */
public class SpotPlace {
}
