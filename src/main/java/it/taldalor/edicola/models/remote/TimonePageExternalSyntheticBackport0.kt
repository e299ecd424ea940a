package it.taldalor.edicola.models.remote
