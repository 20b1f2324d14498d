"""Remakes every pack under src/main/resources/res from the readable sources beside this file.

Run from anywhere: python3 tools/res/gen.py
"""
import importlib
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))

for name in ('strings', 'images', 'music', 'data', 'gfx', 'scenes'):
    if os.path.exists(os.path.join(os.path.dirname(os.path.abspath(__file__)), name + '.py')):
        importlib.import_module(name).main()
        print('made', name)
