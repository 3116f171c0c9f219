/*
 * Declares an empty class with no fields or methods.
 */
package com.cytano.youhuobusiness.cache;

public class QmdgCache {
}
