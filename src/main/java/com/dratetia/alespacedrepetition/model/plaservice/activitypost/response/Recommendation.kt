package com.dratetia.alespacedrepetition.model.plaservice.activitypost.response

// Learning Analytics - the recommendation that comes back with posted activities; nothing reads it.
class Recommendation
