/*
 * Empty view model obtained by the sub-category fragment; it holds no state.
 */
package com.norlafen.sindbad.view.frames

import androidx.lifecycle.ViewModel

class SupCategoriesViewModel : ViewModel() {


}
