package com.dratetia.sfcapi.models.cloudupload

/**
 * One answer option of a card made from a cloud document; nothing reads its fields.
 */
class Answer
