/*
 * An exception that the memory-item refresh methods catch and print.
 */
package it.taldalor.edicola.repositories

class NewsstandException(message: String) : Exception(message)
