/*
 * Three named constants, with no fields or methods of their own.
 */
package com.melvavio.scube.client.enums;

public enum SignTypeEnum {
    /**
     * Declaration order sets each constant's ordinal, so reordering changes it.
     */
    MD5,
    SHA128,
    SHA256;
}
