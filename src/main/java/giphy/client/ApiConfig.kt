/*
 * Holds shared client settings as static fields; apiClient must be assigned before any read.
 */
package giphy.client

import r6.c_2

object ApiConfig {

    @JvmStatic
    lateinit var apiClient: c_2
    @JvmField
    var defaultParams: HashMap<String, String> = HashMap()
    @JvmField
    var sdkName: String = "CoreSDK"
    @JvmField
    var sdkVersion: String = "3.1.8"

}
