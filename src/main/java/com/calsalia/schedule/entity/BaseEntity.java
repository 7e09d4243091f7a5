/*
 * Empty package-private class with no fields or methods, visible only inside the entity package.
 */
package com.calsalia.schedule.entity;

class BaseEntity {
}
