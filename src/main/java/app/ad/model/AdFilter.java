/*
 * Declares no methods; the AdSettings class nested in MinovikManager implements it as a marker.
 */
package app.ad.model;

public interface AdFilter {
}
