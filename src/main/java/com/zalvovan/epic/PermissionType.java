/*
 * Ordinals 0 to 4 are the numbers exchanged with Unity, so the order of the constants matters.
 */
package com.zalvovan.epic;

enum PermissionType {
    NONE,
    GET_ACCOUNT_PERMISSION,
    GET_ACCOUNT_PERMISSION_DENIED,
    READ_EXTERNAL_STORAGE_PERMISSION,
    READ_EXTERNAL_STORAGE_PERMISSION_DENIED
}
