/*
 * Produces javascript: strings that run code in a web page and report back to a bridge object
 * named EazyOTPBridgeHandler. Each script defines a function and passes its return value to one
 * bridge method.
 */
package otp

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds javascript strings to communicate with webviews
 */
internal object OtpJsBuilder {

    /**
     * In order for WebView to trigger native methods, the javascript
     * passes a response string to a predefined bridge handler
     */

    internal fun buildResendScript(resendJs: String): String =
        """javascript:function resendOtp() { try { eval(%s); } catch(error) { return error.message; } }; %s.onOtpResend(resendOtp());""".format(
            resendJs,
            "EazyOTPBridgeHandler"
        )

    /**
     * Only the OTP is quoted, while inputPath and submitExpression are inserted as raw code. A
     * null otp becomes the text "null" through toString. If either step throws, the error message
     * is returned.
     */
    internal fun buildSubmitScript(
        otp: String?,
        inputPath: String?,
        submitExpression: String?
    ): String =
        """javascript:function submitOtp() { try { eval(%s = %s); eval(%s); } catch(error) { return error.message; } }; %s.onOtpSubmitted(submitOtp());""".format(
            inputPath,
            toJsStringLiteral(otp.toString()),
            submitExpression,
            "EazyOTPBridgeHandler"
        )

    private fun toJsStringLiteral(value: String): String =
        JSONObject.quote(value)
            .replace("%", "\\u0025")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")

    /**
     * For each candidate, the page evaluates the path minus its last dot segment, so
     * "document.forms[0].otp" is accepted when document.forms[0] is truthy. Candidates that throw
     * are skipped, the first match wins, and null is sent when none match.
     */
    internal fun buildDetectScript(
        otpTextInputIds: JSONArray,
        submitButtonIds: JSONArray,
        resendButtonIds: JSONArray
    ): String =
        """javascript:function selectJsElement(jsElementsToCheck) { for(const jsElement of jsElementsToCheck) { try { const jsElementToCheck = jsElement.slice(0,jsElement.lastIndexOf('.')); if(eval(jsElementToCheck)) { return jsElement; } else { continue; } } catch(e) { continue; } }; return null; };%s.onJSElementsDetected(selectJsElement(%s),selectJsElement(%s),selectJsElement(%s));""".format(
            "EazyOTPBridgeHandler",
            otpTextInputIds.toString(),
            submitButtonIds.toString(),
            resendButtonIds.toString()
        )
}
