/*
 * Holds what a router needs for one route: its kind, the destination class, the path string and an
 * optional untyped element. Loaders create instances through the static build methods, and every
 * field stays settable afterwards through plain setters.
 */
package com.tencent.qcloud.router.annotation;

public class RouteMeta {
    private Type type;
    private Object element;
    private Class<?> destination;
    private String path;

    /**
     * The three-argument build leaves element null, which is how every loader shown here creates
     * its entries.
     */
    public static RouteMeta build(Type type, Class<?> destination, String path) {
        return new RouteMeta(type, null, destination, path);
    }

    public RouteMeta() {
    }

    public enum Type {
        ACTIVITY
    }

    /**
     * Copies only the annotation's path; destination stays null, and a null route throws
     * NullPointerException.
     */
    public RouteMeta(Type type, Object element, Route route) {
        this(type, element, null, route.path());
    }

    public RouteMeta(Type type, Object element, Class<?> destination, String path) {
        this.type = type;
        this.element = element;
        this.destination = destination;
        this.path = path;
    }

    public static RouteMeta build(Type type, Object element, Class<?> destination, String path) {
        return new RouteMeta(type, element, destination, path);
    }

    public Class<?> getDestination() {
        return destination;
    }

    public Object getElement() {
        return element;
    }

    public String getPath() {
        return path;
    }

    public Type getType() {
        return type;
    }

    public void setDestination(Class<?> destination) {
        this.destination = destination;
    }

    public void setElement(Object element) {
        this.element = element;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
