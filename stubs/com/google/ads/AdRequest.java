package com.google.ads;

/** Stand-in for the old AdMob ad request: carries nothing. */
public class AdRequest {}
