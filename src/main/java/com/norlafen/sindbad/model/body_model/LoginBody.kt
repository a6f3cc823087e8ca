/*
 * Login credentials, serialized under their property names mobile and password.
 */
package com.norlafen.sindbad.model.body_model

class LoginBody(var mobile: String, var password: String)
