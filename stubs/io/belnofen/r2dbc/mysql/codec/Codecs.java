// Stand-in for the belnofen R2DBC driver's value codecs.
package io.belnofen.r2dbc.mysql.codec;

public interface Codecs {
}
