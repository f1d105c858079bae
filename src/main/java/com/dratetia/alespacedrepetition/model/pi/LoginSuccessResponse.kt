package com.dratetia.alespacedrepetition.model.pi

// PI login response; nothing reads its fields.
class LoginSuccessResponse
