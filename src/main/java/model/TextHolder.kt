/*
 * Payload holding one optional text value, which defaults to null.
 */
package model

import api.Payload

class TextHolder(val text: String? = null) : Payload
