package com.tormevia.nmg.fragment

import app.base.BaseFragment
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to the receiver's viewModel property. get() reads the current value on every
 * call.
 */
internal class BaseViewModelFragmentOnDestroy1(receiver: BaseFragment) : PropertyReference0(receiver) {
    override fun get(): Any? {
        return (this.receiver as BaseFragment).viewModel
    }

    /**
     * Name, owner and signature together identify the property, so they must match the getter in
     * BaseFragment.
     */
    override fun getName(): String = "viewModel"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(BaseFragment::class.java)

    override fun getSignature(): String = "getViewModel()Lcom/tormevia/nmg/viewmodel/BaseViewModel;"
}
