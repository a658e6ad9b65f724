/*
 * Top-level helpers with no shared state: string keys, HTML resource text, AES/CBC string
 * encryption and decryption as Base64, digit stripping, CPF and phone formatting through
 * canarinho, Joda-Time date formatting and parsing, EditText blank checks, bitmap conversion and
 * accent removal. criptografar is the only function that calls another here; it feeds Gson JSON
 * into encrypt.
 */
package br.com.dorvaza.money.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.annotation.StringRes
import android.text.Html
import android.text.Spanned
import android.util.Base64
import android.widget.EditText

import br.com.concretesolutions.canarinho.formatador.Formatador
import br.com.concretesolutions.canarinho.validator.Validador

import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.Normalizer

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

val BALANCE = "saldo"

val LIST_COURSES = "listCursos"

val LIST_URLS = "listUrls"

val LIST_EXTRATO = "listaExtrato"

val CANDIDATO_CURSO = "candidatoCurso"

val CANDIDATO = "candidato"

val ID_RECEBIVEL = "idRecebivel"

val LIST_OFERTA = "listaOferta"

val BANK_DATA = "dadosBancario"

const val PUT_EMAIL = "put_email"

const val PUT_CELLPHONE = "put_cellphone"

const val PUT_CPF = "put_cpf"

const val PUT_PHONE = "put_phone"

val RESULT = "result"

val ERROR = "erro"

val EXCEPTION = "Exception"

val SUCCESS = "Success"

/**
 * String.format with no arguments still processes format specifiers, so a literal percent sign in
 * the resource must be written as %%. The result is then parsed as HTML.
 */
fun customTextHtml(resources: Resources, @StringRes string: Int): Spanned? {
    val textHtml = String.format(resources.getString(string))
    return Html.fromHtml(textHtml)
}

/**
 * Returns null whenever encrypt does, for example when the cipher setup fails.
 */
fun criptografar(obj: Any): String? {
    val gson = Gson()
    val json = gson.toJson(obj)
    return encrypt(json)
}

/**
 * The same key string supplies the AES key and the IV, so its bytes must number exactly 16. Null
 * or empty input, or any caught crypto exception, yields null.
 */
fun encrypt(value: String?): String? {
    val key = "YOUR_AES_KEY_16B"
    val iv = key.toByteArray()
    try {
        if (value != null && value.isNotEmpty()) {
            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val ivParameterSpec: IvParameterSpec = IvParameterSpec(iv)
            val skeySpec = SecretKeySpec(key.toByteArray(), "AES")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec)
            val byte = value.toByteArray()
            // Base64.DEFAULT wraps the output in lines and adds a trailing newline. decryptIt
            // decodes with the same flag.
            return Base64.encodeToString(cipher.doFinal(byte), Base64.DEFAULT)
        }
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (e: NoSuchPaddingException) {
        e.printStackTrace()
    } catch (e: InvalidKeyException) {
        e.printStackTrace()
    } catch (e: InvalidAlgorithmParameterException) {
        e.printStackTrace()
    } catch (e: IllegalBlockSizeException) {
        e.printStackTrace()
    } catch (e: BadPaddingException) {
        e.printStackTrace()
    }
    return null
}

/**
 * Reverses encrypt with the same key and IV, then builds a String using the platform default
 * charset. Empty input or a caught crypto exception returns null. Malformed Base64 throws
 * IllegalArgumentException, which is not caught here.
 */
fun decryptIt(value: String = "3Qh45j25L5gZrkc3NG6slhGLl/YzgwhSuV8AInD1H9YPcKWMGN3dvErw+Pam6Beb"): String? {
    if (value.isNotEmpty()) {
        try {
            val chave = "YOUR_AES_KEY_16B"
            val iv: ByteArray = chave.toByteArray()
            val ivParameterSpec: IvParameterSpec = IvParameterSpec(iv)
            val skeySpec = SecretKeySpec(chave.toByteArray(), "AES")

            val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec)

            val encrypted = value
            val original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))
            val originalString = String(original)

            return originalString
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        }
    }
    return null
}

/**
 * Each pass removes one symbol, and letters survive. For example, "(11) 9.876-5432" becomes
 * "1198765432".
 */
fun String.numbers(): String {
    var values = this
    values = Regex("[-]").replace(values, "")
    values = Regex("[,]").replace(values, "")
    values = Regex("[/]").replace(values, "")
    values = Regex("[(]").replace(values, "")
    values = Regex("[)]").replace(values, "")
    values = Regex("[.]").replace(values, "")
    values = Regex("[ ]").replace(values, "")
    return values
}

fun formattingCpf(cpf: String): String {
    return Formatador.CPF.formata(cpf)
}

/**
 * Joda-Time treats a null millis as the current instant. Output uses the default zone and locale.
 */
fun formattingDate(millis: Long?): String {
    val fmt = DateTimeFormat.forPattern("dd MMM")
    return DateTime(millis).toString(fmt)
}

fun formattingDateHour(millis: Long): String {
    val fmt = DateTimeFormat.forPattern("HH:mm")
    return DateTime(millis).toString(fmt)
}

/**
 * Any string not shaped yyyy-MM-dd makes parseDateTime throw IllegalArgumentException.
 */
fun formattingDate(date: String): DateTime {
    val fmt = DateTimeFormat.forPattern("yyyy-MM-dd")
    return fmt.parseDateTime(date)
}

/**
 * Null and empty input give an empty string. One leading zero is dropped, and the number is
 * formatted only if the validator accepts it; otherwise it is returned raw, still without that
 * zero.
 */
fun String?.formattingPhone(): String {
    val phone = this
    return if (phone != null) {
        val tel: String
        if (phone.isNotEmpty()) {
            if (phone[0] == '0') {
                tel = phone.replaceFirst("0", "")
                if (Validador.TELFONE.ehValido(tel)) {
                    return Formatador.TELEFONE.formata(tel)
                } else {
                    return tel
                }

            } else {
                if (Validador.TELFONE.ehValido(phone)) {
                    return Formatador.TELEFONE.formata(phone)
                } else {
                    return phone
                }

            }
        } else {
            ""
        }
    } else {
        ""
    }
}

/**
 * Visits every field instead of stopping at the first blank one, so each blank field gets an empty
 * error set on it. Returns true only if none is blank, including when no fields are passed.
 */
fun required(vararg edits: EditText): Boolean {
    var isValidToSubmit = true;
    edits.forEach {
        if (it.text.toString().length == 0) {
            it.error = "";
            if (isValidToSubmit) {
                isValidToSubmit = false
            }
        }
    }
    return isValidToSubmit
}


/**
 * Returns the parsed location string that MediaStore.insertImage gives back for the bitmap.
 */
fun getImageUri(inContext: Context, inImage: Bitmap?): Uri {
    val bytes = ByteArrayOutputStream()
    inImage?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
    val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
    return Uri.parse(path)
}

/**
 * A null bitmap writes nothing, so an empty byte array is encoded.
 */
fun getBytesFromBitmap(bitmap: Bitmap?): String? {
    val stream = ByteArrayOutputStream()
    bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, stream)
    val image = stream.toByteArray()
    return Base64.encodeToString(image, Base64.DEFAULT)
}

fun stripAccents(s: String): String {
    // Decompose accented characters, then drop the combining marks
    val normalized = Normalizer.normalize(s, Normalizer.Form.NFD)
    // Covers only the U+0300 to U+036F block, so "ação" becomes "acao".
    return Regex("[\\p{InCombiningDiacriticalMarks}]").replace(normalized, "")
}
