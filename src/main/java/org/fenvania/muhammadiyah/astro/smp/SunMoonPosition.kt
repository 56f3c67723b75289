package org.fenvania.muhammadiyah.astro.smp

/**
 * One shared instance is enough because the class holds no state.
 */
val mf = MathematicalFunction()
