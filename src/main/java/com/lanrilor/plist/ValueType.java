package com.lanrilor.plist;

/**
 * The plist value types PlistValue tells apart.
 */
enum ValueType {
    BOOLEAN, INTEGER, REAL, DATA, STRING, DICT, UNSUPPORTED
}
