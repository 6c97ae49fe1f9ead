package org.telegram.tgnet;

/**
 * The base of every TL type: requests, their answers and the objects inside them.
 */
public class TLObject {
}
