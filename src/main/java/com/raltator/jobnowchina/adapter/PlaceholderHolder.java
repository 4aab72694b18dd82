/*
 * Empty package-private class with no fields or behaviour.
 */
package com.raltator.jobnowchina.adapter;

class PlaceholderHolder {
}
