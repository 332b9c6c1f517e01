/*
 * Declares an empty public class with no fields or methods.
 */
package com.selrador.system.ai;

public class RadioAiManager {
}
