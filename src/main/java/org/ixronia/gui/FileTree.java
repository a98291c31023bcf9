/*
 * Declares an empty FileTree class with no fields or methods.
 */
package org.ixronia.gui;

public class FileTree {
}
