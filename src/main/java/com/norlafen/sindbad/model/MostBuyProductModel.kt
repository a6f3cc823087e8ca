/*
 * Declares an empty class with no properties or methods, only a constructor.
 */
package com.norlafen.sindbad.model

class MostBuyProductModel
