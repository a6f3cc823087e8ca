/*
 * Adds a Context extension that returns LayoutInflater.from for that context.
 */
package com.norlafen.sindbad.uitl

import android.content.Context
import android.view.LayoutInflater

fun Context.getLayoutInflater(): LayoutInflater =
    LayoutInflater.from(this)
