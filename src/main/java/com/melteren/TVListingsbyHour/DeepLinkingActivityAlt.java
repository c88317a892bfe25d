/*
 * The same deep-link WebView screen under a second activity class, inheriting all its behaviour.
 */
package com.melteren.TVListingsbyHour;

public class DeepLinkingActivityAlt extends DeepLinkingActivity{}
