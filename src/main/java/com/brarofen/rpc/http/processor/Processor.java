package com.brarofen.rpc.http.processor;

/**
 * Turns an input into an output, or throws E.
 */
public interface Processor<I, O, E extends Exception> {
  O process(I input) throws E;
}
