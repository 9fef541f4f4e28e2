/*
 * Stand-in for the Millennial Media ad SDK's ad request, which no registry serves. It carries
 * nothing.
 */
package com.millennialmedia.android;

public class MMRequest {
}
