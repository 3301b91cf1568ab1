// Stands in for Firebase's ComponentRegistrar: Firebase hands one in with the components it offers.
package com.google.firebase.components

interface ComponentRegistrar {
    val components: List<a3.a_2>
}
