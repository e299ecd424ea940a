/*
 * Declares NewsstandSelectedListener as an empty class with no members.
 */
package it.taldalor.edicola.ui.adapters

class NewsstandSelectedListener
