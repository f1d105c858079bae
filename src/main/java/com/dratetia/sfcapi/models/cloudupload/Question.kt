package com.dratetia.sfcapi.models.cloudupload

/**
 * The question side of a card made from a cloud document; nothing reads its fields.
 */
class Question
