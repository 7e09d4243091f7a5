/*
 * Empty type used as the result type of the callback in this package.
 */
package com.calsalia.version.http.demo;

public class User {
}
