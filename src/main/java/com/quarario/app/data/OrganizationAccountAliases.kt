/*
 * Lets teacher-named types resolve to the organization user types, so either name compiles.
 */
package com.quarario.app.data

typealias TeacherUser = OrganizationUser
typealias TeacherEntity = OrganizationUserEntity
typealias TeacherSummary = OrganizationUserSummary

internal typealias TeacherMapper = OrganizationUserMapper
