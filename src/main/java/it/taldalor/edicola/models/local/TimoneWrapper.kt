package it.taldalor.edicola.models.local

import it.taldalor.edicola.models.remote.TimoneApi

class TimoneWrapper(private val apiTimoneApi: TimoneApi) {
    fun getRelativePath() : String {
        return apiTimoneApi.newspaper?.code + "/" +
                apiTimoneApi.issue?.code + "/" +
                apiTimoneApi.edition?.code + "/"
    }

    fun getRelativeVersionedPath() : String {
        return getRelativePath() + apiTimoneApi.version + "/"

    }

    fun getRelativePathStrangeFormat() : String {
        return apiTimoneApi.newspaper?.code + "/" +
                apiTimoneApi.issue?.code + "/" +
                apiTimoneApi.edition?.code + "///"
    }
}
