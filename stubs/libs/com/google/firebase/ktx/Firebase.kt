// Stand-in for firebase-common-ktx's Firebase object (com.google.firebase.ktx, not served here): the
// receiver for extension properties such as Firebase.database.
package com.google.firebase.ktx

object Firebase
