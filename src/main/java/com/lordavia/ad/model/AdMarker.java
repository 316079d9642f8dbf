/*
 * Empty interface whose instances AdBase accepts through setMarker.
 */
package com.lordavia.ad.model;

public interface AdMarker {
}
