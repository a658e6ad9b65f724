/*
 * Builds a Retrofit client on first use, with the RxJava2 call adapter, lenient Gson and two
 * OkHttp interceptors. The API interface T is created from klass once and cached in _api. The
 * second interceptor wraps every request in setLoading(true) and setLoading(false), which push
 * values to whatever emitter the loading observable stored last.
 */
package br.com.dorvaza.money.bases

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers

import com.google.gson.GsonBuilder

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofit<T>(val klass: Class<T>) {
    private var _api: T? = null
    private var isLoading = false
    private var emitter: ObservableEmitter<Boolean>? = null

    private val retrofit: Retrofit by lazy {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        val client = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        // false is sent in finally, so a failing request still ends the loading
                        // state; events are emitted on the thread that OkHttp runs the call on.
                        setLoading(true)
                        try {
                            return chain.proceed(chain.request())
                        } finally {
                            setLoading(false)
                        }
                    }
                })

        val gson = GsonBuilder().setLenient().create()

        Retrofit.Builder()
                .baseUrl(baseUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client.build())
                .build()
    }

    internal fun setLoading(value: Boolean) {
        AndroidSchedulers.mainThread()
        // With no subscriber yet, the value is dropped.
        this.emitter?.onNext(value)
    }

    val loading: Observable<Boolean>
        get() {
            // Each subscription replaces the stored emitter, so only the most recent subscriber
            // receives loading events.
            return Observable.create { emitter -> this.emitter = emitter }
        }

    protected val api: T
        get() {
            _api?.let {
                return it
            }

            _api = retrofit.create(klass)
            return _api as T
        }

    /**
     * retrofit is lazy, so this is read only once; a later change to the property doesn't affect
     * the client already built.
     */
    protected open fun baseUrl(): String {
        // The money.api.url setting points the app at another server (tests and the start use the
        // stand-in on 127.0.0.1).
        return System.getProperty("money.api.url", "https://app.example/api/MoneyApi/")
    }
}
