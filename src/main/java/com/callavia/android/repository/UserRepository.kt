/*
 * Declares suspending user calls: exchanging a code for a token and expiry, fetching a profile,
 * and fetching entitlements.
 */
package com.callavia.android.repository

interface UserRepository {
    suspend fun authenticateUserByCode(code: String): Pair<String, Long>
    suspend fun getUser(token: String): Triple<String, String, String>
    suspend fun getAccessControlUserEntitlements(token: String): String
}
